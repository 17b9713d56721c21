// The error page of CustomExceptionResolver: the exception's message, escaped by yield.
yieldUnescaped '<!DOCTYPE html>'
html {
    head {
        meta(charset: 'UTF-8')
        title('500')
    }
    body {
        h1('500')
        p { yield exception.message }
    }
}
