// Stand-in for the host platform's filter and order of a list form.
package kd.bos.list;

public class ListFilterParameter {

    private String orderBy;

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
