package com.torneno.webapi;

import com.torneno.security.audit.AuditInfo;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * One saved version of a web API: a copy of its fields at the time of the save, under its own
 * id. Ids grow with each save, so ascending ids give the version order.
 */
@Entity
@Table(name = "web_api_history")
public class WebApiHistoricalVersion implements HasWebApiExpression {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  private Long webApiId;

  private String uuid;

  private String name;

  @Column(length = 4000)
  private String description;

  private String urlAlias;

  private String httpMethod;

  @Lob
  private String expression;

  @Embedded
  private AuditInfo auditInfo;

  /**
   * For the persistence framework.
   */
  public WebApiHistoricalVersion() {
  }

  /**
   * Copies the saved web API, including a copy of its audit info, so the version keeps the time
   * and user of this save.
   */
  public WebApiHistoricalVersion(WebApi webApi) {
    this.webApiId = webApi.getId();
    this.uuid = webApi.getUuid();
    this.name = webApi.getName();
    this.description = webApi.getDescription();
    this.urlAlias = webApi.getUrlAlias();
    this.httpMethod = webApi.getHttpMethod();
    this.expression = webApi.getExpression();
    this.auditInfo = new AuditInfo(webApi.getAuditInfo());
  }

  public Long getId() {
    return id;
  }

  public String getUuid() {
    return uuid;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public String getUrlAlias() {
    return urlAlias;
  }

  public String getHttpMethod() {
    return httpMethod;
  }

  @Override
  public String getExpression() {
    return expression;
  }

  @Override
  public void setExpression(String expression) {
    this.expression = expression;
  }

  public AuditInfo getAuditInfo() {
    return auditInfo;
  }
}
