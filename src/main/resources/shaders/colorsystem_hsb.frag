// u_origin is the colour as (hue, saturation, brightness) in 0..1; component PARAM (defined
// before this code) is replaced by v_value + u_off. The hue wraps, the others are clamped.
#ifdef GL_ES
precision mediump float;
#endif
uniform vec3 u_origin;
uniform float u_off;
varying float v_value;

void main() {
	vec3 c = u_origin;
	float v = v_value + u_off;
#if PARAM == 0
	c.x = v;
#elif PARAM == 1
	c.y = clamp(v, 0.0, 1.0);
#else
	c.z = clamp(v, 0.0, 1.0);
#endif
	float h = fract(c.x);
	vec3 rgb = clamp(abs(mod(h * 6.0 + vec3(0.0, 4.0, 2.0), 6.0) - 3.0) - 1.0, 0.0, 1.0);
	gl_FragColor = vec4(c.z * mix(vec3(1.0), rgb, c.y), 1.0);
}
