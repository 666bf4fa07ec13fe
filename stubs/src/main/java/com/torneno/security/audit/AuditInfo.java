// Stand-in for the host platform's audit info: who created/updated an entity and when (embedded columns).
package com.torneno.security.audit;

import com.torneno.type.refs.UserRef;
import java.sql.Timestamp;
import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Embeddable;

@Embeddable
@Access(AccessType.FIELD)
public class AuditInfo {
  private Long createdById;
  private Long updatedById;
  private Timestamp createdTs;
  private Timestamp updatedTs;
  private Long updatedTsLong;

  public AuditInfo() {
  }

  /** A copy of another audit info (null gives an empty one). */
  public AuditInfo(AuditInfo other) {
    if (other != null) {
      createdById = other.createdById;
      updatedById = other.updatedById;
      createdTs = other.createdTs;
      updatedTs = other.updatedTs;
      updatedTsLong = other.updatedTsLong;
    }
  }

  public UserRef getCreatedBy() {
    return userRef(createdById);
  }

  public UserRef getUpdatedBy() {
    return userRef(updatedById);
  }

  private static UserRef userRef(Long id) {
    return id == null ? null : () -> id;
  }

  public Long getCreatedById() {
    return createdById;
  }

  public void setCreatedById(Long createdById) {
    this.createdById = createdById;
  }

  public Long getUpdatedById() {
    return updatedById;
  }

  public void setUpdatedById(Long updatedById) {
    this.updatedById = updatedById;
  }

  public Timestamp getCreatedTs() {
    return createdTs;
  }

  public void setCreatedTs(Timestamp createdTs) {
    this.createdTs = createdTs;
  }

  public Timestamp getUpdatedTs() {
    return updatedTs;
  }

  public void setUpdatedTs(Timestamp updatedTs) {
    this.updatedTs = updatedTs;
    this.updatedTsLong = updatedTs == null ? null : updatedTs.getTime();
  }

  public Long getUpdatedTsLong() {
    return updatedTsLong;
  }

  public void setUpdatedTsLong(Long updatedTsLong) {
    this.updatedTsLong = updatedTsLong;
  }
}
