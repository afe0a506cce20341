// A plain black-to-white gradient along the slider.
#ifdef GL_ES
precision mediump float;
#endif
varying float v_value;

void main() {
	gl_FragColor = vec4(vec3(v_value), 1.0);
}
