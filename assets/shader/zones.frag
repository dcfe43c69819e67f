// Continent art: the zone number sits in the red byte of the index cell (u_zones, u_zonesSize cells);
// the flags strip (u_flags, 256 x 1) holds per zone: red > 0.5 closed, green > 0.5 hovered.
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform sampler2D u_zones;
uniform sampler2D u_flags;
uniform vec2 u_zonesSize;

void main() {
    vec4 c = v_color * texture2D(u_texture, v_texCoords);
    vec2 cell = (floor(v_texCoords * u_zonesSize) + 0.5) / u_zonesSize;
    float zone = floor(texture2D(u_zones, cell).r * 255.0 + 0.5);
    vec4 flag = texture2D(u_flags, vec2((zone + 0.5) / 256.0, 0.5));
    if (zone > 0.0) {
        float g = dot(c.rgb, vec3(0.299, 0.587, 0.114));
        c.rgb = mix(c.rgb, vec3(g) * 0.7, step(0.5, flag.r));
        c.rgb = min(c.rgb * mix(1.0, 1.3, step(0.5, flag.g)), vec3(1.0));
    }
    gl_FragColor = c;
}
