// Mixes u_color1 (left edge) into u_color2 (right edge).
#ifdef GL_ES
precision mediump float;
#endif
uniform vec4 u_color1;
uniform vec4 u_color2;
varying float v_value;

void main() {
	gl_FragColor = mix(u_color1, u_color2, v_value);
}
