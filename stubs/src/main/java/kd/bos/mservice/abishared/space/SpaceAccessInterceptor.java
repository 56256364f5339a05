// Stand-in for the host platform's space access interceptor.
package kd.bos.mservice.abishared.space;

public class SpaceAccessInterceptor {
}
