/*
 * Subclassing TypeToken keeps the nullable ExampleTopic type available to Gson at runtime.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.example

import com.google.gson.reflect.TypeToken
import com.ximalaya.ting.kid.domain.model.example.ExampleTopic

class ExampleTopicTypeToken : TypeToken<ExampleTopic?>()
