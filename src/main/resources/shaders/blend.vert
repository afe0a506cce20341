// Blend shader for VisualSlider meshes: a_value runs 0 at the slider's left edge to 1 at its right.
attribute vec2 a_position;
attribute float a_value;
uniform mat4 u_projTrans;
varying float v_value;

void main() {
	v_value = a_value;
	gl_Position = u_projTrans * vec4(a_position, 0.0, 1.0);
}
