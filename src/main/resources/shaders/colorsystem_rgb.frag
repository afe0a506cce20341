// u_origin is the colour as (r, g, b) in 0..1; component PARAM (defined before this code) is
// replaced by v_value + u_off.
#ifdef GL_ES
precision mediump float;
#endif
uniform vec3 u_origin;
uniform float u_off;
varying float v_value;

void main() {
	vec3 c = u_origin;
	float v = clamp(v_value + u_off, 0.0, 1.0);
#if PARAM == 0
	c.r = v;
#elif PARAM == 1
	c.g = v;
#else
	c.b = v;
#endif
	gl_FragColor = vec4(c, 1.0);
}
