package com.zenmeto.buoyient

/**
 * An app object kept by [SyncableObjectService]. The app's type is `@Serializable` and hands its
 * serializer to the service, which stores the object as JSON.
 */
interface SyncableObject {
    /** The id the app gives the object; it keys the object's row in the local store. */
    val clientId: String

    /** The id the server gave the object, or null while the server has not stored it. */
    val serverId: String?

    /** The server's version of the object, or null while the server has not stored it. */
    val version: String?
}
