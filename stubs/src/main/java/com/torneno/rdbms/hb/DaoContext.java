// Stand-in for the host platform's DAO context: the Hibernate session factory the DAOs work over.
package com.torneno.rdbms.hb;

import org.hibernate.SessionFactory;

public class DaoContext {
  private final SessionFactory sessionFactory;

  public DaoContext(SessionFactory sessionFactory) {
    this.sessionFactory = sessionFactory;
  }

  public SessionFactory getSessionFactory() {
    return sessionFactory;
  }
}
