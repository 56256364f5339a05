// Stand-in for the host platform's space permission provider over the database.
package kd.bos.mservice.abishared.space;

public class DBSpacePermissionProvider {
}
