// Dark world pass: dims the frame towards a dusky violet by u_dark (the map stays visible), then applies
// the relic colour (multiplier, offset).
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform float u_dark;
uniform float u_relicMultiplier;
uniform float u_relicOffset;

void main() {
    vec4 c = v_color * texture2D(u_texture, v_texCoords);
    vec3 rgb = c.rgb * mix(vec3(1.0), vec3(0.45, 0.38, 0.62), u_dark);
    rgb = clamp(rgb * u_relicMultiplier + u_relicOffset, 0.0, 1.0);
    gl_FragColor = vec4(rgb, c.a);
}
