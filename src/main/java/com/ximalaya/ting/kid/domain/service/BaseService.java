/*
 * Empty abstract base type that declares no fields or methods.
 */
package com.ximalaya.ting.kid.domain.service;

public abstract class BaseService {

}
