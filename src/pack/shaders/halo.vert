attribute vec3 a_position;
attribute vec2 a_texCoord0;
uniform mat4 u_projTrans;
uniform mat4 u_worldTrans;
uniform vec3 u_camPos;
uniform float u_time;
uniform float u_time2;
varying vec2 v;
varying float a;
// the halo pulses with u_time, its texture drifts with u_time2, and it fades with the camera's distance
void main(){
	vec4 p=u_worldTrans*vec4(a_position,1.);
	v=a_texCoord0+vec2(u_time2*.25,0.);
	a=(.6+.4*sin(u_time))*clamp(1.-distance(p.xyz,u_camPos)/3000.,.2,1.);
	gl_Position=u_projTrans*p;
}
