// One pass of a 9-tap blur along u_direction, u_radius texels wide, kept inside the frame (u_uvMax).
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform vec2 u_texelSize;
uniform vec2 u_uvMax;
uniform vec2 u_direction;
uniform float u_radius;

void main() {
    vec2 step = u_direction * u_texelSize * (u_radius / 4.0);
    vec4 sum = vec4(0.0);
    for (int i = -4; i <= 4; i++) {
        vec2 uv = min(max(v_texCoords + step * float(i), vec2(0.0)), u_uvMax);
        sum += texture2D(u_texture, uv) * (5.0 - abs(float(i)));
    }
    gl_FragColor = v_color * (sum / 25.0);
}
