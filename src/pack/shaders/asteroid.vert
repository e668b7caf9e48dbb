attribute vec3 a_position;attribute vec3 a_normal;attribute vec2 a_texCoord0;uniform mat4 u_projTrans,u_worldTrans;varying vec2 v;varying float l;
void main(){v=a_texCoord0;l=max(dot(normalize((u_worldTrans*vec4(a_normal,0.)).xyz),vec3(-.8,.3,-.5)),.2);
gl_Position=u_projTrans*u_worldTrans*vec4(a_position,1.);}
