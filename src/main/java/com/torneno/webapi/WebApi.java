package com.torneno.webapi;

import com.torneno.core.expr.portable.Type;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.Roles;
import com.torneno.security.audit.AuditInfo;
import com.torneno.type.cdt.WebApiDto;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.LinkedHashSet;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.xml.namespace.QName;

/**
 * A stored web API: the alias and HTTP method it is served at, the expression evaluated for each
 * request, and how the request body is received. System and non-system web APIs share this entity
 * and are told apart by the system flag.
 */
@Entity
@Table(name = "web_api")
public class WebApi implements HasWebApiExpression {

  public static final QName QNAME = Type.WEB_API.getQName();

  /**
   * The web API roles in ascending order of privilege.
   */
  public static final LinkedHashSet<Role> ALL_ROLES = new LinkedHashSet<>(Arrays.asList(Roles.WEB_API_VIEWER,
      Roles.WEB_API_AUDITOR, Roles.WEB_API_EDITOR, Roles.WEB_API_ADMIN));

  /**
   * Every column except the expression, the only one that can reference a datatype.
   */
  public static final ImmutableSet<String> PROPERTIES_WHICH_CANNOT_REFERENCE_DATATYPES = ImmutableSet.of("id", "uuid",
      "name", "description", "urlAlias", "httpMethod", "system", "loggingEnabled", "requestBodyType",
      "receiveDocumentsFolder", "auditInfo");

  /**
   * How the request body reaches the expression: as text, stored as one document, or as the
   * documents of a multipart upload.
   */
  public enum RequestBodyType {
    TEXT,
    BINARY,
    MULTIPART
  }

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(unique = true)
  private String uuid;

  private String name;

  @Column(length = 4000)
  private String description;

  private String urlAlias;

  private String httpMethod;

  @Lob
  private String expression;

  @Column(nullable = false)
  private Boolean system = Boolean.FALSE;

  private Boolean loggingEnabled;

  private String requestBodyType;

  private Long receiveDocumentsFolder;

  @Embedded
  private AuditInfo auditInfo = new AuditInfo();

  /**
   * For the persistence framework.
   */
  public WebApi() {
  }

  /**
   * Copies the designer's fields of the DTO. The id is not copied: an existing web API is found by
   * its uuid when it is saved.
   */
  public WebApi(WebApiDto webApiDto) {
    this(webApiDto.getName(), webApiDto.getUrlAlias(),
        webApiDto.getHttpMethod() == null ? null : webApiDto.getHttpMethod().value(), webApiDto.getDescription(),
        webApiDto.getExpression(), webApiDto.isSystem(), webApiDto.getRequestBodyType(),
        webApiDto.getReceiveDocsFolder() == null ? null : webApiDto.getReceiveDocsFolder().getId());
    this.uuid = Strings.emptyToNull(webApiDto.getUuid());
    this.loggingEnabled = webApiDto.isLoggingEnabled();
  }

  /**
   * A null system flag is stored as false. An empty request body type is stored as none.
   */
  public WebApi(String name, String urlAlias, String httpMethod, String description, String expression, Boolean system,
      String requestBodyType, Long receiveDocumentsFolder) {
    this.name = name;
    this.urlAlias = urlAlias;
    this.httpMethod = httpMethod;
    this.description = description;
    this.expression = expression;
    this.system = Boolean.TRUE.equals(system);
    this.requestBodyType = Strings.emptyToNull(requestBodyType);
    this.receiveDocumentsFolder = receiveDocumentsFolder;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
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

  /**
   * The name of the HTTP method, for example "GET".
   */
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

  public Boolean getSystem() {
    return system;
  }

  public Boolean getLoggingEnabled() {
    return loggingEnabled;
  }

  public void setLoggingEnabled(Boolean loggingEnabled) {
    this.loggingEnabled = loggingEnabled;
  }

  /**
   * The name of a {@link RequestBodyType}, or null for a text body.
   */
  public String getRequestBodyType() {
    return requestBodyType;
  }

  /**
   * The id of the folder that received documents are stored in, or null.
   */
  public Long getReceiveDocumentsFolder() {
    return receiveDocumentsFolder;
  }

  public AuditInfo getAuditInfo() {
    return auditInfo;
  }

  public void setAuditInfo(AuditInfo auditInfo) {
    this.auditInfo = auditInfo;
  }
}
