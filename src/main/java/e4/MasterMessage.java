package e4;

/**
 * Messages that the master sends to the effect service.
 */
public enum MasterMessage {
    REFRESH_VB
}
