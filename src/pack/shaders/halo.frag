#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_textureDiffuse;varying vec2 v;varying float a;
void main(){vec4 c=texture2D(u_textureDiffuse,v);gl_FragColor=vec4(c.rgb,c.r*a);}
