/*
 * Checks that deleting a web API removes its versions, their test data and its served endpoint,
 * and that only an administrator may do it. The web API is saved three times to get three
 * versions, each turned into a test data key. A delete by an editor must throw and change nothing;
 * a delete by the administrator is then traced through the delete logger, whose output is captured
 * only for the duration of that call.
 */
package com.torneno.webapi;

import static com.torneno.host.TestHost.bean;
import static com.torneno.host.TestHost.call;
import static com.torneno.host.TestHost.save;
import static com.torneno.host.TestHost.text;
import static com.torneno.host.TestHost.unique;
import static com.torneno.security.auth.SpringSecurityContextHelper.runAs;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.common.logging.DeleteLogger;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.object.test.TestDataId;
import com.torneno.object.test.TestDataService;

import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;

class WebApiDeleteSupportTest {
  @Test
  void deletesTestDataHistoryAndTheWebApiOnlyForItsAdministrator() throws Exception {
    String uuid = unique("uuid");
    String name = unique("delete");
    String fields = "uuid: " + text(uuid) + ", name: " + text(name) + ", urlAlias: " + text(name)
        + ", httpMethod: \"GET\", expression: \"type!WebApiResponse(statusCode: 200)\"";
    // Three saves with identical fields give one web API with three historical versions, as
    // asserted below.
    Long id = Long.valueOf(save(fields));
    save(fields);
    save(fields);
    WebApiService service = bean(WebApiService.class);
    TestDataService testData = bean(TestDataService.class);
    // Each historical version id, with the uuid and the web API type name, forms the key the test
    // data service is read by.
    List<TestDataId> versions = runAs("designer", () -> service.getHistoricalVersionsByWebApiId(id)).stream()
        .map(version -> new TestDataId(uuid, version.getId(), WebApi.QNAME)).collect(Collectors.toList());
    assertEquals(3, versions.size());
    WebApiDeleteSupport support = bean(WebApiDeleteSupport.class);

    // designer becomes the sole administrator and caller an editor, so caller can see the web API
    // but not delete it.
    runAs("designer", () -> {
      bean(WebApiSecuritySupport.class).setRoleMap(id, Map.of("administrators", List.of("designer"),
          "editors", List.of("caller")));
      return null;
    });
    // The editor role is not enough to delete.
    assertThrows(InsufficientPrivilegesException.class, () -> runAs("caller", () -> {
      support.delete(List.of(id));
      return null;
    }));
    // The refused delete left every version's test data in place and the endpoint still serving.
    assertTrue(versions.stream().allMatch(version -> testData.loadTestData(version).isPresent()));
    assertEquals(200, call("designer", "GET", "/webapi/" + name).statusCode());

    StringWriter log = new StringWriter();
    // The %m pattern writes only the message text, so the assertion below can match it exactly.
    WriterAppender appender = new WriterAppender(new PatternLayout("%m"), log);
    Logger.getLogger(DeleteLogger.class).addAppender(appender);
    try {
      runAs("designer", () -> {
        support.delete(List.of(id));
        return null;
      });
    } finally {
      // Removing the appender in finally keeps later deletes in other tests from writing into this
      // writer.
      Logger.getLogger(DeleteLogger.class).removeAppender(appender);
    }
    assertTrue(versions.stream().noneMatch(version -> testData.loadTestData(version).isPresent()));
    // Even Administrator now sees no history for the id.
    assertEquals(List.of(), runAs("Administrator", () -> service.getHistoricalVersionsByWebApiId(id)));
    assertEquals(404, call("designer", "GET", "/webapi/" + name).statusCode());
    // The log line names the id, the name and the user who deleted.
    assertTrue(log.toString().contains("[id=" + id + ", name=" + name + "] by designer"), log.toString());
  }
}
