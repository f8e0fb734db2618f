package com.lorvatro.watanyeaschools.injection.module

import dagger.Module

/**
 * Module handed to the presenter injector; it provides nothing of its own.
 */
@Module
object ContextModule
