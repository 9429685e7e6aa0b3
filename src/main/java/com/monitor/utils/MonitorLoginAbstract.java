/*
 * Subclasses get login called from this constructor, before their own field initializers have run.
 */
package com.monitor.utils;

abstract class MonitorLoginAbstract {

    MonitorLoginAbstract(String ip, String username, String password
            , String port, String chanel){
        login(ip, username, password, port, chanel);
    }

    public abstract void login(String ip, String username, String password
            , String port, String chanel);
}
