#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_textureDiffuse,u_textureEmissive;varying vec2 v;
void main(){gl_FragColor=vec4(texture2D(u_textureDiffuse,v).rgb,texture2D(u_textureEmissive,v).r);}
