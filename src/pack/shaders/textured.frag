#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_textureDiffuse;varying vec2 v;
void main(){gl_FragColor=texture2D(u_textureDiffuse,v);}
