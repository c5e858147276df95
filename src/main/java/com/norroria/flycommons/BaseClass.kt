package com.norroria.flycommons

/**
 * The object BaseModule registers in the DIContainer.
 */
class BaseClass
