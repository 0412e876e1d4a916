/*
 * Mutable role fields read by RequestParams.addServerInfo and addRoleInfo; any null field is left
 * out of those requests.
 */
package com.rentario.moduel.session;

/*游戏角色信息: 由游戏上报, enterGame 的应答补全*/
public class GameRoleInfo {
    public String roleId;
    public String roleName;
    public String areaId;
    public String areaName;
    public String level;
    public String serverId;
    public String paySort;
    public String sessionId;
}
