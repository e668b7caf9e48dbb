#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_textureDiffuse;varying vec2 v;varying float l;
void main(){gl_FragColor=vec4(texture2D(u_textureDiffuse,v).rgb*l,1.);}
