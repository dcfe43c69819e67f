// Waterfall layer: the picture scrolls down by u_phase (0..1 of a cycle); u_keep mixes the still picture back in.
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform float u_phase;
uniform float u_keep;

void main() {
    vec2 moved = vec2(v_texCoords.x, fract(v_texCoords.y - u_phase));
    vec4 still = texture2D(u_texture, v_texCoords);
    gl_FragColor = v_color * mix(texture2D(u_texture, moved), still, u_keep);
}
