/*
 * Wraps a nullable server id read from a query row into a GetServerIdByServiceAndClientId value.
 */
package com.zenmeto.buoyient.db

internal object GetServerIdByServiceAndClientIdCreator : (String?) -> GetServerIdByServiceAndClientId{
  override fun invoke(serverId: String?): GetServerIdByServiceAndClientId =
      GetServerIdByServiceAndClientId(serverId)
}
