// Brightens the picture by u_offset (the pulse of a function cell).
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform float u_offset;

void main() {
    vec4 c = v_color * texture2D(u_texture, v_texCoords);
    gl_FragColor = vec4(min(c.rgb + u_offset * c.a, vec3(1.0)), c.a);
}
