// Stand-in of the platform: the status a page is opened in.
package kd.bos.bill;

public enum OperationStatus {
    VIEW
}
