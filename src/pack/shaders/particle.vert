attribute vec3 a_position;attribute vec3 a_sizeAndRotation;attribute vec4 a_color;attribute vec4 a_region;
uniform mat4 u_projTrans,u_viewTrans;uniform float u_screenWidth;varying vec4 c;varying vec4 r;
void main(){vec4 e=u_viewTrans*vec4(a_position,1.);vec4 p=u_projTrans*vec4(.5*a_sizeAndRotation.x,0.,e.z,e.w);
gl_PointSize=u_screenWidth*p.x/p.w;gl_Position=u_projTrans*e;c=a_color;r=vec4(a_region.xy,a_region.zw-a_region.xy);}
