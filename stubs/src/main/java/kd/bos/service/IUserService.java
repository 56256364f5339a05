// Stand-in for the host platform's user service.
package kd.bos.service;

public interface IUserService {
}
