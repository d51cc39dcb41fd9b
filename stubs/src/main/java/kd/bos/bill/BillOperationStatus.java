// Stand-in of the platform: the status a bill is opened in.
package kd.bos.bill;

public enum BillOperationStatus {
    VIEW
}
