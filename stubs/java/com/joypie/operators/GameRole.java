package com.joypie.operators;

/**
 * Stand-in for the operator user centre's role record: the role the game pushes to the centre.
 */
public class GameRole {
    public int id;
    public int level;
    public int serverId;
    public int vip;
    public int yuanbao;
    public String name;
    public String serverName;
    public String guildName;
}
