package kd.bos.message.enums;

/**
 * Send status of a message record.
 */
public enum SendStatus {
    SENT(1);

    private final Integer code;

    SendStatus(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
