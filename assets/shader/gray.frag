// Draws the picture in gray (luminance), keeping its alpha and u_keep of its own colour.
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform float u_keep;

void main() {
    vec4 c = v_color * texture2D(u_texture, v_texCoords);
    float g = dot(c.rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(mix(vec3(g), c.rgb, u_keep), c.a);
}
