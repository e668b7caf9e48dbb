#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_diffuseTexture;varying vec4 c;varying vec4 r;
void main(){gl_FragColor=c*texture2D(u_diffuseTexture,r.xy+gl_PointCoord*r.zw);}
