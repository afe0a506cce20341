#ifdef GL_ES
precision mediump float;
#endif
uniform float u_value;

void main() {
	gl_FragColor = vec4(vec3(u_value), 1.0);
}
