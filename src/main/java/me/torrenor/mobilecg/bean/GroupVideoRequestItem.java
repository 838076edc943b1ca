/*
 * Pairs a requesting user id with a room id. Two items are equal when both ids match, with null
 * matching only null, and hashCode uses the same two fields, so equal items hash the same and work
 * as set or map keys.
 */
package me.torrenor.mobilecg.bean;

public class GroupVideoRequestItem {
  private String requestUserId;
  private String roomId;

  public String getRequestUserId() {
    return requestUserId;
  }

  public void setRequestUserId(String requestUserId) {
    this.requestUserId = requestUserId;
  }

  public String getRoomId() {
    return roomId;
  }

  public void setRoomId(String roomId) {
    this.roomId = roomId;
  }

  @Override
  public String toString() {
    return "GroupVideoRequestItem{" +
        "requestUserId='" + requestUserId + '\'' +
        ", roomId='" + roomId + '\'' +
        '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    GroupVideoRequestItem that = (GroupVideoRequestItem) o;
    return (requestUserId != null ? requestUserId.equals(that.requestUserId) : that.requestUserId == null) &&
        (roomId != null ? roomId.equals(that.roomId) : that.roomId == null);

  }

  @Override
  public int hashCode() {
    int result = requestUserId != null ? requestUserId.hashCode() : 0;
    // The hash is 31 * hash(requestUserId) + hash(roomId), where a null field adds 0.
    result = 31 * result + (roomId != null ? roomId.hashCode() : 0);
    return result;
  }
}
