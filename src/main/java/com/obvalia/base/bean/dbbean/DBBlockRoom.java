/*
 * Holds one row of the block-room table: a chat room id, a user chat id and a numeric state, plus
 * an optional Long id. ChatBlockRoomDao builds it with the four-argument constructor when reading
 * rows, and reads it back through the getters when binding statements.
 */
package com.obvalia.base.bean.dbbean;

public class DBBlockRoom {
    private Long id;
    private String chatroomid;
    private String userchatid;
    private Long state;

    /**
     * Leaves id null, so ChatBlockRoomDao's bindValues skips parameter 1 for this object.
     */
    public DBBlockRoom(String chatroomid, String userchatid, Long state) {
        this.chatroomid = chatroomid;
        this.userchatid = userchatid;
        this.state = state;
    }

    public DBBlockRoom(Long id, String chatroomid, String userchatid, Long state) {
        this.id = id;
        this.chatroomid = chatroomid;
        this.userchatid = userchatid;
        this.state = state;
    }


    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getChatroomid() {
        return this.chatroomid;
    }

    public void setChatroomid(String chatroomid) {
        this.chatroomid = chatroomid;
    }

    public String getUserchatid() {
        return this.userchatid;
    }

    public void setUserchatid(String userchatid) {
        this.userchatid = userchatid;
    }

    public Long getState() {
        return this.state;
    }

    public void setState(Long state) {
        this.state = state;
    }


}
