package com.norneVio.ADAgents;

/** MiInitUtil's answer to an agent: the Mimo SDK started, or why not (a message with "initing" while another start is pending). */
public interface MiInitListener {
    void initSuccess();

    void initFail(String error);
}
