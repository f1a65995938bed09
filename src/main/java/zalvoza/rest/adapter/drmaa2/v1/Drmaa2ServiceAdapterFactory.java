/*
 * Gives HK2 one shared adapter, created when the class is initialized and returned by every
 * provide call; dispose does nothing.
 */
package zalvoza.rest.adapter.drmaa2.v1;

import ibase.rest.api.drmaa2.v1.adapter.Drmaa2ServiceAdapter;

import org.glassfish.hk2.api.Factory;

public class Drmaa2ServiceAdapterFactory
  implements Factory<Drmaa2ServiceAdapter> {
  private static Drmaa2ServiceAdapter service =
    new ZalvoZaDrmaa2ServiceAdapter();
  @Override
  public void dispose(Drmaa2ServiceAdapter service) {    
  }
  @Override
  public Drmaa2ServiceAdapter provide() {
    return service;
  }
}
