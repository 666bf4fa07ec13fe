// Stand-in for the host platform's services configuration: the DAO context over the host's session
// factory, the web API DAOs and the service context provider.
package com.torneno.common.config;

import com.torneno.host.HostPersistenceSpringConfig;
import com.torneno.rdbms.hb.DaoContext;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.webapi.dao.WebApiDao;
import com.torneno.webapi.dao.WebApiDaoJpa;
import com.torneno.webapi.dao.WebApiHistoricalVersionDao;
import com.torneno.webapi.dao.WebApiHistoricalVersionDaoJpa;

import org.hibernate.SessionFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(HostPersistenceSpringConfig.class)
public class AppianServicesSpringConfig {
  @Bean
  public DaoContext daoContext(SessionFactory sessionFactory) {
    return new DaoContext(sessionFactory);
  }

  @Bean
  public WebApiDao webApiDao(DaoContext daoContext) {
    return new WebApiDaoJpa(daoContext);
  }

  @Bean
  public WebApiHistoricalVersionDao webApiHistoricalVersionDao(DaoContext daoContext) {
    return new WebApiHistoricalVersionDaoJpa(daoContext);
  }

  @Bean
  public ServiceContextProvider serviceContextProvider() {
    return new ServiceContextProvider();
  }
}
