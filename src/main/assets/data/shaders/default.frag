#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
uniform sampler2D u_texture;

// Strokes are plain colour; the screen binds unit 0 as u_texture, which only a negative alpha,
// never given, would read.
void main() {
    gl_FragColor = v_color.a < 0.0 ? texture2D(u_texture, v_color.xy) : v_color;
}
