/*
 * Exercises the web API service against the database: counts, column lookups by id, uuid and
 * query, and refusal of the expression column. The stats test takes a before snapshot so other
 * saved web APIs do not matter. Column results are rows holding the named columns in request
 * order.
 */
package com.torneno.webapi;

import static com.torneno.host.TestHost.bean;
import static com.torneno.host.TestHost.save;
import static com.torneno.host.TestHost.text;
import static com.torneno.host.TestHost.unique;
import static com.torneno.security.auth.SpringSecurityContextHelper.runAs;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.common.query.Query;
import com.torneno.suiteapi.common.paging.PagingInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class WebApiServiceInRdbmsTest {
  private final WebApiService service = bean(WebApiService.class);
  /**
   * First page, ten rows at most.
   */
  private final PagingInfo page = new PagingInfo(0, 10);

  static String fields(String uuid, String name) {
    // The URL alias equals the name, so one value appears twice in rows that select both.
    return "uuid: " + text(uuid) + ", name: " + text(name) + ", urlAlias: " + text(name)
        + ", httpMethod: \"GET\", expression: \"1\"";
  }

  @Test
  void countsWebApisAndVersions() throws Exception {
    // A baseline, since other tests also save web APIs into the same store.
    WebApiStats before = runAs("Administrator", service::getWebApiStats);
    save(fields(unique("uuid"), unique("once")));
    String thrice = fields(unique("uuid"), unique("thrice"));
    save(thrice);
    save(thrice);
    save(thrice);
    // One web API saved once and one saved three times: two more web APIs, four more versions, and
    // a maximum of at least 3; stats of (5, 9, 2) would become (7, 13, 3).
    assertEquals(new WebApiStats(before.getTotalCount() + 2, before.getTotalVersionCount() + 4,
        Math.max(before.getMaxVersions(), 3)), runAs("Administrator", service::getWebApiStats));
  }

  @Test
  void listsColumnsByIdsAndUuidsAndQueries() throws Exception {
    String uuid = unique("uuid");
    String a = unique("columns");
    String b = unique("columns");
    Long idA = Long.valueOf(save(fields(uuid, a)));
    Long idB = Long.valueOf(save(fields(unique("uuid"), b)));
    List<String> columns = List.of("name", "urlAlias");
    // Compared as a set because the order of rows is not asserted.
    assertEquals(Set.of(List.of(a, a), List.of(b, b)),
        new HashSet<>(runAs("designer", () -> service.getColumnsById(Set.of(idA, idB), page, columns)).getRows()));
    assertEquals(List.of(List.of(a, a)), runAs("designer", () -> service.getColumnsByUuid(Set.of(uuid), page, columns))
        .getRows());
    // Filters on urlAlias equal to b and returns name and method only.
    assertEquals(List.of(List.of(b, "GET")), runAs("designer",
        () -> service.query(new Query(List.of("name", "httpMethod"), Map.of("urlAlias", b), page))).getRows());
  }

  @Test
  void refusesTheExpressionColumn() {
    List<String> columns = List.of("name", "expression");
    // The expression column is refused whether asked for as a column or used as a filter key.
    assertThrows(IllegalArgumentException.class, () -> service.getColumnsById(Set.of(1L), page, columns));
    assertThrows(IllegalArgumentException.class, () -> service.getColumnsByUuid(Set.of("u"), page, columns));
    assertThrows(IllegalArgumentException.class,
        () -> service.query(new Query(List.of("name"), Map.of("expression", "1"), page)));
  }
}
