/*
 * Defines a Dagger scope kept at runtime; a binding with this scope gets one instance per
 * component instance.
 */
package me.mapit.honda.di

import javax.inject.Scope
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention

@Scope
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class ActivityScope
