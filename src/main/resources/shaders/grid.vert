attribute vec2 a_position;
uniform mat4 u_projectionViewMatrix;

void main() {
	gl_Position = u_projectionViewMatrix * vec4(a_position, 0.0, 1.0);
}
