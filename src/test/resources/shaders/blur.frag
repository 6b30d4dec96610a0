#include common
void main() {}
