package com.norneVio;

/** One ad slot as the host asks for it: its id, the network's position code, and the status the agents set. */
public class ADParam {
    public enum Status { NONE, LOAD_SUCCESS, LOAD_FAIL, OPENED, OPEN_FAIL, CLICKED, CLOSED }

    private final int id;
    private final String code;
    private Status status = Status.NONE;

    public ADParam(int id, String code) {
        this.id = id;
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatusLoadSuccess() {
        status = Status.LOAD_SUCCESS;
    }

    public void setStatusLoadFail() {
        status = Status.LOAD_FAIL;
    }

    public void setStatusOpened() {
        status = Status.OPENED;
    }

    public void setStatusClosed() {
        status = Status.CLOSED;
    }

    public void openSuccess() {
        setStatusOpened();
    }

    public void openFail() {
        status = Status.OPEN_FAIL;
    }

    public void onClicked() {
        status = Status.CLICKED;
    }
}
