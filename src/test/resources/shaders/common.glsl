uniform float u_time;
