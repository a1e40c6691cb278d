package com.example.naijawords.network

/** A non-2xx reply: the HTTP code and the server's `error` text (or "HTTP <code>"). */
class ApiException(val code: Int, message: String) : Exception(message)
