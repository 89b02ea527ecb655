package network

import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named

/** Names the HttpClient for the institute's main API. */
fun primaryClientQualifier(): Qualifier = named("primaryClient")

/** Names the HttpClient for the secondary API (files, media). */
fun secondaryClientQualifier(): Qualifier = named("secondaryClient")
