// Upscales the scene frame: sharp bilinear (u_scale = screen/frame ratio), or plain linear with u_smoothing = 1.
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform vec2 u_texelSize;
uniform vec2 u_uvMax;
uniform vec2 u_scale;
uniform float u_smoothing;

void main() {
    vec2 texel = v_texCoords / u_texelSize;
    vec2 base = floor(texel - 0.5) + 0.5;
    vec2 f = clamp((texel - base - 0.5) * u_scale + 0.5, 0.0, 1.0);
    vec2 sharp = (base + f) * u_texelSize;
    vec2 uv = min(mix(sharp, v_texCoords, u_smoothing), u_uvMax);
    gl_FragColor = v_color * texture2D(u_texture, uv);
}
