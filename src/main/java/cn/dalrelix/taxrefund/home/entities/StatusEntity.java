/*
 * Immutable pairing of a numeric status with its display name, built in code.
 */
package cn.dalrelix.taxrefund.home.entities;

public class StatusEntity {
    private int status;
    private String statusName;

    public StatusEntity(int status, String statusName) {
        this.status = status;
        this.statusName = statusName;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }
}
