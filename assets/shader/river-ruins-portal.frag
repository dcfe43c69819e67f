// River ruins portal quad: a teal swirl over time (u_time), brighter when hovered (u_hover); u_keep keeps the tint colour.
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform float u_time;
uniform float u_hover;
uniform float u_keep;

void main() {
    vec4 base = texture2D(u_texture, v_texCoords);
    vec2 p = v_texCoords - 0.5;
    float r = length(p) * 2.0;
    float wave = 0.5 + 0.5 * sin(atan(p.y, p.x) * 3.0 + r * 8.0 - u_time * 2.0);
    vec3 rgb = mix(base.rgb * (0.7 + 0.3 * wave), v_color.rgb, u_keep) * (1.0 + 0.4 * u_hover);
    float alpha = v_color.a * base.a * clamp(1.0 - r, 0.0, 1.0);
    gl_FragColor = vec4(min(rgb, vec3(1.0)), alpha);
}
