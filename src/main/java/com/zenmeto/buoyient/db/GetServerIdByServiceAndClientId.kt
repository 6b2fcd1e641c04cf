package com.zenmeto.buoyient.db

/** Result row holding the server id found for a service and client id. */
data class GetServerIdByServiceAndClientId(val server_id: String?)
